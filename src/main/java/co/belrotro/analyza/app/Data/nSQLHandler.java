/*
 * Builds SQL text for one table from arrays of sqlDataItem filters and values, and runs it on the
 * SQLCipher database that the DataStore returns from getDatabase(). The write methods (Put,
 * PutArr, PutOR) act as an upsert. They select with the filter, update every matching row if one
 * exists, and otherwise insert a new row made only from the values. Del deletes the rows that
 * match, and the Get variants select named columns, optionally sort them, and page them with count
 * and offset. Each result row comes back as a String array ordered like the requested column
 * names. Each method rebuilds its where clause from the items' getType() codes, and every database
 * call locks the db object.
 */
package co.belrotro.analyza.app.Data;

import net.sqlcipher.Cursor;

/**
 * Only string values pass through escape. Table, column and sort names, and the integer values,
 * are put into the SQL text exactly as given.
 */
class nSQLHandler {

    /**
     * Holds the database and also serves as the monitor for every query and statement here, so
     * handlers that share this DataStore object run their SQL one at a time.
     */
    DataStore db;
    /**
     * Used as the table name in every statement without any quoting.
     */
    String tbl;
    public nSQLHandler(DataStore database, String tbl) {
        db = database;
        this.tbl = tbl;
    }

    // Doubles single quotes so a value cannot break out of its SQL string literal
    private static String escape(String value) {
        // A null value becomes the four letters null, and callers then wrap it in quotes. The
        // stored text is therefore 'null', not SQL NULL.
        return value == null ? "null" : value.replace("'", "''");
    }

    /**
     * Joins the filters with AND. For example, filters [id type 2 = 5] and values [name type 1 =
     * "O'Neil"] give update tbl set name='O''Neil' where id=5; when a row with id 5 exists, and
     * insert into tbl (name) values ('O''Neil'); when none does. Returns 1 after the statement
     * runs. Returns 0 when values is null or empty, or when the lookup throws.
     */
    public int Put(sqlDataItem[] filter_params, sqlDataItem[] values) {
        // The where clause is grown as "where a='x' and b=3 and ", and the final five characters,
        // " and ", are cut off afterwards.
        String where_str = "where ";
        if(filter_params!=null && filter_params.length>0) {
            for (int i=0; i<filter_params.length; i++) {
                String w_str1;
                // Type 1 is written as a quoted string equality. Any other type code is written as
                // an integer equality using val_int.
                if(filter_params[i].getType()==1)
                    w_str1 = filter_params[i].index_name + "='" + escape(filter_params[i].val_str) + "'";
                else
                    w_str1 = filter_params[i].index_name + "=" + String.valueOf(filter_params[i].val_int);
                where_str += w_str1 + " and ";
            }
            // This check is true once one filter has been added, because "where " alone is already
            // six characters. It removes the trailing " and ".
            if (where_str.length()>5)
                where_str = where_str.substring(0, where_str.length()-5);
        }
        else
            where_str = "";
        // When values is null or empty, nothing is run and the method returns 0, even if filters
        // are given.
        if (values!=null && values.length>0) synchronized (db) {
            String main_query = "";
            // With no filters there is nothing to match, so the select is skipped and main_query
            // stays empty, which forces the insert branch.
            if (where_str.length()>0) {
                String select_query = "select * from " + tbl + " " + where_str + ";";
                // The nested synchronized on the same object only re-enters the monitor already
                // held.
                synchronized (db) {
                    Cursor cursor = db.getDatabase().rawQuery(select_query, null);
                    try {
                        // Any matching row selects the update path, and the update then changes
                        // every row that the same where clause matches.
                        if (cursor.getCount() > 0) {
                            String update_str = "update " + tbl + " set ";
                            for (int i=0; i<values.length; i++) {
                                String u_str1;
                                if (values[i].getType() == 1)
                                    u_str1 = values[i].index_name + "='" + escape(values[i].val_str) + "'";
                                else
                                    u_str1 = values[i].index_name + "=" + String.valueOf(values[i].val_int);
                                // Each assignment is followed by ", ". This works because values
                                // is known to be non-empty here.
                                update_str += u_str1 + ", ";
                            }
                            // Cuts the last ", " from the set list, then appends the same where
                            // clause that the select used.
                            if (update_str.length()>2)
                                main_query = update_str.substring(0, update_str.length()-2);
                            main_query += " " + where_str + ";";
                        }
                    } catch (Exception e) {
                        // A failure while counting rows or building the update makes the method
                        // return 0 without writing anything. The finally block still closes the
                        // cursor.
                        return 0;
                    } finally {
                        cursor.close();
                    }
                }
            }
            // Reached when there are no filters or no row matched. Filter columns are not added to
            // the insert, so only the columns listed in values are set.
            if (main_query.equals("")) {
                String insert_str = "insert into " + tbl + " (";
                for (int i=0; i<values.length; i++)
                    insert_str += values[i].index_name + ", ";
                // Cuts the last ", " from the column list. Because values is non-empty, at least
                // one name is always present.
                insert_str = insert_str.substring(0, insert_str.length()-2) + ") values (";
                for (int i=0; i<values.length; i++) {
                    String i_str1;
                    if (values[i].getType() == 1)
                        i_str1 = "'" + escape(values[i].val_str) + "', ";
                    else
                        i_str1 = String.valueOf(values[i].val_int) + ", ";
                    insert_str += i_str1;
                }
                // The value list is built in the same order as the column list, so column i
                // receives value i.
                main_query = insert_str.substring(0, insert_str.length()-2) + ");";
            }
            synchronized (db) {
                // An exception from execSQL is not caught here, so it reaches the caller instead
                // of producing a return of 0.
                db.getDatabase().execSQL(main_query);
            }
            return 1;
        }
        return 0;
    }

    /**
     * Like Put, except that the filter is a list of groups: items inside a group are joined by OR,
     * and the groups are joined by AND. For example, [[a=1, b=2], [c>='x']] gives where (a=1 or
     * b=2) and (c>='x'). The upsert logic after the where clause is the same as in Put.
     */
    public int PutArr(sqlDataItem[][] filter_params, sqlDataItem[] values) {
        String where_str = "where ";
        if(filter_params!=null && filter_params.length>0) {
            for (int k=0; k<filter_params.length; k++) {
                String w_str0 = "(";
                // A null group is skipped entirely, because the loop condition fails before any
                // element is read.
                for (int i = 0; filter_params[k]!=null && i < filter_params[k].length; i++) {
                    String w_str1;
                    // Type codes: 1 string =, 2 int =, 3 string >=, 4 string <=, 5 int >=, 6 int
                    // <=, 7 string !=, 8 int !=. Items with any other code add nothing to the
                    // group.
                    if (filter_params[k][i].getType() == 1)
                        w_str1 = filter_params[k][i].index_name + "='" + escape(filter_params[k][i].val_str) + "'";
                    else if (filter_params[k][i].getType() == 2)
                        w_str1 = filter_params[k][i].index_name + "=" + String.valueOf(filter_params[k][i].val_int);
                    else if (filter_params[k][i].getType() == 3)
                        w_str1 = filter_params[k][i].index_name + ">='" + escape(filter_params[k][i].val_str) + "'";
                    else if (filter_params[k][i].getType() == 4)
                        w_str1 = filter_params[k][i].index_name + "<='" + escape(filter_params[k][i].val_str) + "'";
                    else if (filter_params[k][i].getType() == 5)
                        w_str1 = filter_params[k][i].index_name + ">=" + String.valueOf(filter_params[k][i].val_int);
                    else if (filter_params[k][i].getType() == 6)
                        w_str1 = filter_params[k][i].index_name + "<=" + String.valueOf(filter_params[k][i].val_int);
                    else if (filter_params[k][i].getType() == 7)
                        w_str1 = filter_params[k][i].index_name + "!='" + escape(filter_params[k][i].val_str) + "'";
                    else if (filter_params[k][i].getType() == 8)
                        w_str1 = filter_params[k][i].index_name + "!=" + String.valueOf(filter_params[k][i].val_int);
                    else
                        continue;
                    // Each comparison is followed by " or ", and the trailing one is removed
                    // below.
                    w_str0 += w_str1 + " or ";
                }
                // The shortest possible group text, such as "(a=1 or ", is eight characters, so
                // this test passes only if at least one comparison was added. Cutting four
                // characters and adding ")" gives "(a=1)". Empty groups are left out of the
                // clause.
                if (w_str0.length() > 6) {
                    w_str0 = w_str0.substring(0, w_str0.length() - 4) + ")";
                    where_str += w_str0 + " and ";
                }
            }
            // This test passes once a group has been appended, since "where " plus "(a=1) and " is
            // sixteen characters. It then drops the final " and ".
            if (where_str.length()>11)
                where_str = where_str.substring(0, where_str.length()-5);
        }
        else
            where_str = "";
        // From here on the method works like Put. A matching row means an update of all matches;
        // otherwise it inserts the values. It returns 1 after execution, or 0 for empty values or
        // a failed lookup.
        if (values!=null && values.length>0) synchronized (db) {
            String main_query = "";
            if (where_str.length()>0) {
                String select_query = "select * from " + tbl + " " + where_str + ";";
                synchronized (db) {
                    Cursor cursor = db.getDatabase().rawQuery(select_query, null);
                    try {
                        if (cursor.getCount() > 0) {
                            String update_str = "update " + tbl + " set ";
                            for (int i=0; i<values.length; i++) {
                                String u_str1;
                                if (values[i].getType() == 1)
                                    u_str1 = values[i].index_name + "='" + escape(values[i].val_str) + "'";
                                else
                                    u_str1 = values[i].index_name + "=" + String.valueOf(values[i].val_int);
                                update_str += u_str1 + ", ";
                            }
                            if (update_str.length()>2)
                                main_query = update_str.substring(0, update_str.length()-2);
                            main_query += " " + where_str + ";";
                        }
                    } catch (Exception e) {
                        return 0;
                    } finally {
                        cursor.close();
                    }
                }
            }
            if (main_query.equals("")) {
                String insert_str = "insert into " + tbl + " (";
                for (int i=0; i<values.length; i++)
                    insert_str += values[i].index_name + ", ";
                insert_str = insert_str.substring(0, insert_str.length()-2) + ") values (";
                for (int i=0; i<values.length; i++) {
                    String i_str1;
                    if (values[i].getType() == 1)
                        i_str1 = "'" + escape(values[i].val_str) + "', ";
                    else
                        i_str1 = String.valueOf(values[i].val_int) + ", ";
                    insert_str += i_str1;
                }
                main_query = insert_str.substring(0, insert_str.length()-2) + ");";
            }
            synchronized (db) {
                db.getDatabase().execSQL(main_query);
            }
            return 1;
        }
        return 0;
    }

    /**
     * Like Put, but the filters are joined with OR, so a row matching any single filter triggers
     * the update, and the update applies to every row that matches any filter. Types are read as
     * in Put: 1 is quoted string equality, anything else is integer equality.
     */
    public int PutOR(sqlDataItem[] filter_params, sqlDataItem[] values) {
        String where_str = "where ";
        if(filter_params!=null && filter_params.length>0) {
            for (int i=0; i<filter_params.length; i++) {
                String w_str1;
                if(filter_params[i].getType()==1)
                    w_str1 = filter_params[i].index_name + "='" + escape(filter_params[i].val_str) + "'";
                else
                    w_str1 = filter_params[i].index_name + "=" + String.valueOf(filter_params[i].val_int);
                // Each comparison is followed by " or ", which is four characters long.
                where_str += w_str1 + " or ";
            }
            // Removes the trailing " or ". For example, "where a=1 or b='x' or " becomes "where
            // a=1 or b='x'".
            if (where_str.length()>4)
                where_str = where_str.substring(0, where_str.length()-4);
        }
        else
            where_str = "";
        // The rest mirrors Put: the lookup select, update or insert, and execSQL under the db
        // lock.
        if (values!=null && values.length>0) synchronized (db) {
            String main_query = "";
            if (where_str.length()>0) {
                String select_query = "select * from " + tbl + " " + where_str + ";";
                synchronized (db) {
                    Cursor cursor = db.getDatabase().rawQuery(select_query, null);
                    try {
                        if (cursor.getCount() > 0) {
                            String update_str = "update " + tbl + " set ";
                            for (int i=0; i<values.length; i++) {
                                String u_str1;
                                if (values[i].getType() == 1)
                                    u_str1 = values[i].index_name + "='" + escape(values[i].val_str) + "'";
                                else
                                    u_str1 = values[i].index_name + "=" + String.valueOf(values[i].val_int);
                                update_str += u_str1 + ", ";
                            }
                            if (update_str.length()>2)
                                main_query = update_str.substring(0, update_str.length()-2);
                            main_query += " " + where_str + ";";
                        }
                    } catch (Exception e) {
                        return 0;
                    } finally {
                        cursor.close();
                    }
                }
            }
            if (main_query.equals("")) {
                String insert_str = "insert into " + tbl + " (";
                for (int i=0; i<values.length; i++)
                    insert_str += values[i].index_name + ", ";
                insert_str = insert_str.substring(0, insert_str.length()-2) + ") values (";
                for (int i=0; i<values.length; i++) {
                    String i_str1;
                    if (values[i].getType() == 1)
                        i_str1 = "'" + escape(values[i].val_str) + "', ";
                    else
                        i_str1 = String.valueOf(values[i].val_int) + ", ";
                    insert_str += i_str1;
                }
                main_query = insert_str.substring(0, insert_str.length()-2) + ");";
            }
            synchronized (db) {
                db.getDatabase().execSQL(main_query);
            }
            return 1;
        }
        return 0;
    }

    /**
     * Deletes the rows matching the filters joined by AND, with types read as in Put. It returns 1
     * whenever execSQL does not throw, however many rows were removed.
     */
    public int Del(sqlDataItem[] filter_params) {
        String where_str = "where ";
        if(filter_params!=null && filter_params.length>0) {
            for (int i=0; i<filter_params.length; i++) {
                String w_str1;
                if(filter_params[i].getType()==1)
                    w_str1 = filter_params[i].index_name + "='" + escape(filter_params[i].val_str) + "'";
                else
                    w_str1 = filter_params[i].index_name + "=" + String.valueOf(filter_params[i].val_int);
                // Each condition is followed by " and ", and the trailing one is trimmed below.
                where_str += w_str1 + " and ";
            }
            if (where_str.length()>5)
                where_str = where_str.substring(0, where_str.length()-5);
        }
        else
            where_str = "";
        String delete_query = "delete from " + tbl;
        // When filters is null or empty, the statement has no where clause, so every row of the
        // table is deleted.
        if (where_str.length()==0)
            delete_query += ";";
        else
            delete_query += " " + where_str + ";";
        synchronized (db) {
            // Unlike the select-based methods, failures here are not caught and reach the caller.
            db.getDatabase().execSQL(delete_query);
        }
        return 1;
    }

    /**
     * Selects the columns in params for rows matching the filters joined by AND, and returns up to
     * count rows starting at row offset. Each row is a String array in params order. Returns null
     * when no rows fall in range, when params is null, or when reading the cursor throws.
     */
    public String[][] Get(sqlDataItem[] filter_params, String[] params, int count, int offset) {
        String where_str = "where ";
        if(filter_params!=null && filter_params.length>0) {
            for (int i=0; i<filter_params.length; i++) {
                String w_str1;
                // Only codes 1, 2, 7 and 8 are used here: string =, int =, string != and int !=.
                // Any other code is skipped.
                if(filter_params[i].getType()==1)
                    w_str1 = filter_params[i].index_name + "='" + escape(filter_params[i].val_str) + "'";
                else if(filter_params[i].getType()==2)
                    w_str1 = filter_params[i].index_name + "=" + String.valueOf(filter_params[i].val_int);
                else if(filter_params[i].getType()==7)
                    w_str1 = filter_params[i].index_name + "!='" + escape(filter_params[i].val_str) + "'";
                else if(filter_params[i].getType()==8)
                    w_str1 = filter_params[i].index_name + "!=" + String.valueOf(filter_params[i].val_int);
                else
                    continue;
                where_str += w_str1 + " and ";
            }
            if (where_str.length()>5)
                where_str = where_str.substring(0, where_str.length()-5);
        }
        else
            where_str = "";
        // With no params the query selects "*", but the params == null check further down still
        // makes the method return null in that case.
        String params_str = "*";
        if(params!=null && params.length>0) {
            params_str = "";
            for(int i=0; i<params.length; i++)
                params_str += params[i] + ", ";
            // Cuts the trailing ", " from the column list. For example, ["id", "name"] becomes
            // "id, name".
            params_str = params_str.substring(0, params_str.length()-2);
        }
        String select_query = "select " + params_str + " from " + tbl;
        if (where_str.length()==0)
            select_query += ";";
        else
            select_query += " " + where_str + ";";
        synchronized (db) {
            Cursor cursor = db.getDatabase().rawQuery(select_query, null);
            String[][] result;
            try {
                int length;
                // A count below 1 means all rows. Otherwise the result holds count rows when
                // enough rows remain past offset, or else the remainder. For example, with 10
                // rows, count 3 and offset 8, 10 > 11 is false, so the length is 2. With count 3
                // and offset 2, 10 > 5, so the length is 3.
                if (count<1) {
                    length = cursor.getCount();
                } else {
                    if (cursor.getCount()>(count+offset))
                        length = count;
                    else
                        length = cursor.getCount()-offset;
                }
                // Mapping values into the result needs the requested column names, so a null
                // params returns null even when rows exist. The cursor is closed before returning.
                if (length<1 || params==null) {
                    cursor.close();
                    return null;
                }
                result = new String[length][];

                // Skips the first offset rows. When count is below 1, length is still the full row
                // count, so with an offset above 0 the loop ends at isAfterLast and the last
                // offset entries of result stay null.
                cursor.moveToPosition(offset);
                int counter = 0;
                // Stops at whichever comes first: the number of rows computed above, or the end of
                // the cursor.
                while (!cursor.isAfterLast() && counter<length) {
                    int c_count = cursor.getColumnCount();
                    // Every requested column starts as an empty string. A column that is missing
                    // from the cursor, or holds SQL NULL, comes back as "".
                    result[counter] = new String[params.length];
                    for(int j=0; j<params.length; j++)
                        result[counter][j] = "";
                    // Cursor columns are matched to params by exact name comparison, and the value
                    // is stored at that param's index. A select expression whose cursor column
                    // name differs from the text in params never matches.
                    for (int i=0; i<c_count; i++) {
                        for(int j=0; j<params.length; j++) {
                            if(!cursor.getColumnName(i).equals(params[j]))
                                continue;
                            String val_str = cursor.getString(i);
                            if (val_str!=null)
                                result[counter][j] = val_str;
                            // Stops at the first param with this name, so if a name appears twice
                            // in params, only its first slot is filled.
                            break;
                        }
                    }
                    cursor.moveToNext();
                    counter++;
                }
            } catch (Exception e) {
                // Any failure while reading turns the whole result into null rather than returning
                // a partial array.
                result = null;
            }
            // The cursor is closed on both the normal path and the exception path, because the
            // catch above does not return.
            cursor.close();
            cursor.isClosed();
            return result;
        }
    }

    /**
     * Same as the four-argument Get, but it can add an order by clause. The where clause and the
     * paging and column mapping work the same way.
     */
    public String[][] Get(sqlDataItem[] filter_params, String[] params, int count, int offset, String[] sortOn, boolean sort_desc) {
        String where_str = "where ";
        if(filter_params!=null && filter_params.length>0) {
            for (int i=0; i<filter_params.length; i++) {
                String w_str1;
                if(filter_params[i].getType()==1)
                    w_str1 = filter_params[i].index_name + "='" + escape(filter_params[i].val_str) + "'";
                else if(filter_params[i].getType()==2)
                    w_str1 = filter_params[i].index_name + "=" + String.valueOf(filter_params[i].val_int);
                else if(filter_params[i].getType()==7)
                    w_str1 = filter_params[i].index_name + "!='" + escape(filter_params[i].val_str) + "'";
                else if(filter_params[i].getType()==8)
                    w_str1 = filter_params[i].index_name + "!=" + String.valueOf(filter_params[i].val_int);
                else
                    continue;
                where_str += w_str1 + " and ";
            }
            if (where_str.length()>5)
                where_str = where_str.substring(0, where_str.length()-5);
        }
        else
            where_str = "";
        String params_str = "*";
        if(params!=null && params.length>0) {
            params_str = "";
            for(int i=0; i<params.length; i++)
                params_str += params[i] + ", ";
            params_str = params_str.substring(0, params_str.length()-2);
        }
        String select_query = "select " + params_str + " from " + tbl;
        // The semicolon is held back here because an order by clause may still follow.
        if (where_str.length()>0)
            select_query += " " + where_str;
        // Every sort column gets the same direction. For example, sortOn ["date", "id"] with
        // sort_desc true gives order by date desc, id desc;, and the slice then drops the last ",
        // " before adding the semicolon.
        if (sortOn!=null && sortOn.length!=0) {
            select_query += " order by ";
            for (String sort_item: sortOn)
                select_query += sort_item + (sort_desc ? " desc, " : " asc, ");
            select_query = select_query.substring(0, select_query.length()-2) + ";";
        }
        else
            select_query += ";";
        // Paging is applied to the sorted result, so offset counts rows in sort order.
        synchronized (db) {
            Cursor cursor = db.getDatabase().rawQuery(select_query, null);
            String[][] result;
            try {
                int length;
                if (count<1) {
                    length = cursor.getCount();
                } else {
                    if (cursor.getCount()>(count+offset))
                        length = count;
                    else
                        length = cursor.getCount()-offset;
                }
                if (length<1 || params==null) {
                    cursor.close();
                    return null;
                }
                result = new String[length][];

                cursor.moveToPosition(offset);
                int counter = 0;
                while (!cursor.isAfterLast() && counter<length) {
                    int c_count = cursor.getColumnCount();
                    result[counter] = new String[params.length];
                    for(int j=0; j<params.length; j++)
                        result[counter][j] = "";
                    for (int i=0; i<c_count; i++) {
                        for(int j=0; j<params.length; j++) {
                            if(!cursor.getColumnName(i).equals(params[j]))
                                continue;
                            String val_str = cursor.getString(i);
                            if (val_str!=null)
                                result[counter][j] = val_str;
                            break;
                        }
                    }
                    cursor.moveToNext();
                    counter++;
                }
            } catch (Exception e) {
                result = null;
            }
            // The cursor is closed after reading succeeds or fails, and result is either the
            // filled array or null.
            cursor.close();
            return result;
        }
    }

    /**
     * Same as the four-argument Get, but the filters are joined with OR, so a row is returned when
     * it matches any filter. Type 1 is quoted string equality; every other code is treated as
     * integer equality, with no != or range forms.
     */
    public String[][] GetOR(sqlDataItem[] filter_params, String[] params, int count, int offset) {
        String where_str = "where ";
        if(filter_params!=null && filter_params.length>0) {
            for (int i=0; i<filter_params.length; i++) {
                String w_str1;
                if(filter_params[i].getType()==1)
                    w_str1 = filter_params[i].index_name + "='" + escape(filter_params[i].val_str) + "'";
                else
                    w_str1 = filter_params[i].index_name + "=" + String.valueOf(filter_params[i].val_int);
                // The trailing " or " is four characters, which is why the trim below removes four
                // rather than the five used for " and ".
                where_str += w_str1 + " or ";
            }
            if (where_str.length()>4)
                where_str = where_str.substring(0, where_str.length()-4);
        }
        else
            where_str = "";
        String params_str = "*";
        if(params!=null && params.length>0) {
            params_str = "";
            for(int i=0; i<params.length; i++)
                params_str += params[i] + ", ";
            params_str = params_str.substring(0, params_str.length()-2);
        }
        String select_query = "select " + params_str + " from " + tbl;
        if (where_str.length()==0)
            select_query += ";";
        else
            select_query += " " + where_str + ";";
        // Result building matches Get: rows are counted for paging, each requested column defaults
        // to "", and a failure gives null.
        synchronized (db) {
            Cursor cursor = db.getDatabase().rawQuery(select_query, null);
            String[][] result;
            try {
                int length;
                if (count<1) {
                    length = cursor.getCount();
                } else {
                    if (cursor.getCount()>(count+offset))
                        length = count;
                    else
                        length = cursor.getCount()-offset;
                }
                if (length<1 || params==null) {
                    cursor.close();
                    return null;
                }
                result = new String[length][];

                cursor.moveToPosition(offset);
                int counter = 0;
                while (!cursor.isAfterLast() && counter<length) {
                    int c_count = cursor.getColumnCount();
                    result[counter] = new String[params.length];
                    for(int j=0; j<params.length; j++)
                        result[counter][j] = "";
                    for (int i=0; i<c_count; i++) {
                        for(int j=0; j<params.length; j++) {
                            if(!cursor.getColumnName(i).equals(params[j]))
                                continue;
                            String val_str = cursor.getString(i);
                            if (val_str!=null)
                                result[counter][j] = val_str;
                            break;
                        }
                    }
                    cursor.moveToNext();
                    counter++;
                }
            } catch (Exception e) {
                result = null;
            }
            cursor.close();
            return result;
        }
    }

    /**
     * Combines grouped filters with sorting. Items within a group are joined by OR, groups are
     * joined by AND, and the type codes 1 to 8 are read as in PutArr. Paging and the column
     * mapping match the other Get methods, so the result is either rows of params-ordered strings
     * or null.
     */
    public String[][] Get(sqlDataItem[][] filter_params, String[] params, int count, int offset, String[] sortOn, boolean sort_desc) {
        String where_str = "where ";
        if(filter_params!=null && filter_params.length>0) {
            for (int k=0; k<filter_params.length; k++) {
                String w_str0 = "(";
                // A null group is skipped, so [[a=1], null] produces the same clause as [[a=1]].
                for (int i = 0; filter_params[k]!=null && i < filter_params[k].length; i++) {
                    String w_str1;
                    if (filter_params[k][i].getType() == 1)
                        w_str1 = filter_params[k][i].index_name + "='" + escape(filter_params[k][i].val_str) + "'";
                    else if (filter_params[k][i].getType() == 2)
                        w_str1 = filter_params[k][i].index_name + "=" + String.valueOf(filter_params[k][i].val_int);
                    else if (filter_params[k][i].getType() == 3)
                        w_str1 = filter_params[k][i].index_name + ">='" + escape(filter_params[k][i].val_str) + "'";
                    else if (filter_params[k][i].getType() == 4)
                        w_str1 = filter_params[k][i].index_name + "<='" + escape(filter_params[k][i].val_str) + "'";
                    else if (filter_params[k][i].getType() == 5)
                        w_str1 = filter_params[k][i].index_name + ">=" + String.valueOf(filter_params[k][i].val_int);
                    else if (filter_params[k][i].getType() == 6)
                        w_str1 = filter_params[k][i].index_name + "<=" + String.valueOf(filter_params[k][i].val_int);
                    else if (filter_params[k][i].getType() == 7)
                        w_str1 = filter_params[k][i].index_name + "!='" + escape(filter_params[k][i].val_str) + "'";
                    else if (filter_params[k][i].getType() == 8)
                        w_str1 = filter_params[k][i].index_name + "!=" + String.valueOf(filter_params[k][i].val_int);
                    else
                        continue;
                    w_str0 += w_str1 + " or ";
                }
                // The group is kept only when at least one comparison was added, because the bare
                // "(" never exceeds six characters.
                if (w_str0.length() > 6) {
                    w_str0 = w_str0.substring(0, w_str0.length() - 4) + ")";
                    where_str += w_str0 + " and ";
                }
            }
            // "where " plus one closed group with " and " is over eleven characters, so this test
            // removes the final " and " only after at least one group was appended.
            if (where_str.length()>11)
                where_str = where_str.substring(0, where_str.length()-5);
        }
        else
            where_str = "";
        String params_str = "*";
        if(params!=null && params.length>0) {
            params_str = "";
            for(int i=0; i<params.length; i++)
                params_str += params[i] + ", ";
            params_str = params_str.substring(0, params_str.length()-2);
        }
        String select_query = "select " + params_str + " from " + tbl;
        if (where_str.length()>0)
            select_query += " " + where_str;
        // Each sort column takes the single direction chosen by sort_desc, and the final ", " is
        // replaced by the semicolon.
        if (sortOn!=null && sortOn.length!=0) {
            select_query += " order by ";
            for (String sort_item: sortOn)
                select_query += sort_item + (sort_desc ? " desc, " : " asc, ");
            select_query = select_query.substring(0, select_query.length()-2) + ";";
        }
        else
            select_query += ";";
        // Rows are counted and read under the db lock. count below 1 returns all rows, offset sets
        // the starting row, and any read failure gives null.
        synchronized (db) {
            Cursor cursor = db.getDatabase().rawQuery(select_query, null);
            String[][] result;
            try {
                int length;
                if (count<1) {
                    length = cursor.getCount();
                } else {
                    if (cursor.getCount()>(count+offset))
                        length = count;
                    else
                        length = cursor.getCount()-offset;
                }
                if (length<1 || params==null) {
                    cursor.close();
                    return null;
                }
                result = new String[length][];

                cursor.moveToPosition(offset);
                int counter = 0;
                while (!cursor.isAfterLast() && counter<length) {
                    int c_count = cursor.getColumnCount();
                    result[counter] = new String[params.length];
                    for(int j=0; j<params.length; j++)
                        result[counter][j] = "";
                    for (int i=0; i<c_count; i++) {
                        for(int j=0; j<params.length; j++) {
                            if(!cursor.getColumnName(i).equals(params[j]))
                                continue;
                            String val_str = cursor.getString(i);
                            if (val_str!=null)
                                result[counter][j] = val_str;
                            break;
                        }
                    }
                    cursor.moveToNext();
                    counter++;
                }
            } catch (Exception e) {
                result = null;
            }
            cursor.close();
            return result;
        }
    }

}
