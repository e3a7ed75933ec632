/*
 * Packs a cassette JAR for the build (pom.xml, execution example-cassette): the folder entry
 * META-INF/ and the manifest first, the manifest made from a manifest file and given, as the
 * JDK 1.1 jar tool did, a section per file with its
 * SHA-256-Digest (the digests a signature covers, see JECFSigners gs), then every folder and file
 * of the classes folder, each folder's entry (its name ending in "/", as the jar tool writes it)
 * before its files.
 *   java MakeCassetteJar CLASSES_DIR MANIFEST_FILE OUT.jar
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class MakeCassetteJar {
	public static void main(String[] args) throws Exception {
		File classes = new File(args[0]);
		FileInputStream in = new FileInputStream(args[1]);
		Manifest mf = new Manifest(in);
		in.close();
		Vector<String> names = new Vector<String>();
		// list fills names depth-first in sorted order, each folder's entry before its contents;
		// the JAR gets its entries in this order.
		list(classes, "", names);
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		for (int i = 0; i < names.size(); i++) {
			String name = names.elementAt(i);
			// Folder entries hold no data, so they get no section in the manifest.
			if (name.endsWith("/"))
				continue;
			Attributes a = mf.getAttributes(name);
			if (a == null)
				mf.getEntries().put(name, a = new Attributes());
			byte[] bytes = Files.readAllBytes(new File(classes, name).toPath());
			// digest() resets md, so one instance serves every file.
			a.putValue("SHA-256-Digest", Base64.getEncoder().encodeToString(md.digest(bytes)));
		}
		JarOutputStream out = new JarOutputStream(new FileOutputStream(args[2]));
		// META-INF/ and the manifest are written before any other entry, so readers that look for
		// the manifest at the start of the JAR find it.
		out.putNextEntry(new JarEntry("META-INF/"));
		out.putNextEntry(new JarEntry(JarFile.MANIFEST_NAME));
		mf.write(out);
		for (int i = 0; i < names.size(); i++) {
			String name = names.elementAt(i);
			out.putNextEntry(new JarEntry(name));
			if (!name.endsWith("/"))
				out.write(Files.readAllBytes(new File(classes, name).toPath()));
			out.closeEntry();
		}
		out.close();
	}

	// the folders and files under dir, as entry names
	static void list(File dir, String prefix, Vector<String> names) {
		String[] files = dir.list();
		// Sorting makes the order independent of how dir.list returns names. An unreadable folder
		// gives null here, and the run stops with an exception.
		java.util.Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			File f = new File(dir, files[i]);
			if (f.isDirectory()) {
				names.addElement(prefix + files[i] + "/");
				list(f, prefix + files[i] + "/", names);
			}
			else
				names.addElement(prefix + files[i]);
		}
	}
}
