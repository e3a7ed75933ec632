/*
 * Stands in for java.security.SecretKey of the early cipher API (not in JDK 17): a key for a
 * symmetric cipher.
 */
package java.security;

public interface SecretKey extends Key {
}
