/*
 * Record type that adds a single string field, authenticatorClass, to RecordImpl.
 */
package javax.commerce.database;

class AuthRecord extends javax.commerce.database.RecordImpl {
    String            authenticatorClass;
}
