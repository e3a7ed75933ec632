package javax.commerce.database;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An ObjectInputStream that resolves classes through a given class loader
 * (e.g. a cassette's), falling back to the default resolution.
 */
class ObjectInputStreamWithLoader extends ObjectInputStream {
  private ClassLoader loader;

  ObjectInputStreamWithLoader(InputStream in, ClassLoader loader)
      throws IOException {
    super(in);
    this.loader = loader;
  }

  protected Class resolveClass(ObjectStreamClass desc)
      throws IOException, ClassNotFoundException {
    // With a null loader this is plain ObjectInputStream resolution.
    if (loader != null) {
      try {
        // The false leaves the class uninitialized while it is resolved.
        return Class.forName(desc.getName(), false, loader);
      } catch (ClassNotFoundException e) {
        // not known to that loader: resolve as usual
      }
    }
    return super.resolveClass(desc);
  }
}
