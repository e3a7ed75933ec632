/*
 * Holds three public-key slots visible package-wide, each initially null.
 */
package java.security;

class Keys {
    public static PublicKey ExportControlledCipherKey = null;

    public static PublicKey UnrestrictedCipherKey = null;

    public static PublicKey FixedInputCipherKey = null;
}
