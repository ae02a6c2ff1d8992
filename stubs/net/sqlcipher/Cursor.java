package net.sqlcipher;

/**
 * Stand-in for SQLCipher's Cursor: the rows of a query, read as any Android Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
