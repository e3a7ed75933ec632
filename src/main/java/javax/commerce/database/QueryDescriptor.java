package javax.commerce.database;

import java.io.Serializable;

/**
 The descriptor of how to access the database.
 */
public final class QueryDescriptor
implements Serializable
{
} /* QueryDescriptor */
