/*
 * Carries one named value for a query condition: a number in val_int (default -1) or text in
 * val_str. val_type codes both which value is set and which comparison applies, and getType reads
 * it back.
 */
package co.belrotro.analyza.app.Data;

class sqlDataItem {

    static public int TYPE_MIN = 1;
    static public int TYPE_MAX = 2;
    static public int TYPE_NotEqual = 3;

    public String index_name;
    public long val_int = -1;
    public String val_str;
    int val_type;


    public sqlDataItem(String index_name, int val_int) {
        this.index_name = index_name;
        this.val_int = val_int;
        val_type = 2;
    }
    /**
     * Numeric comparisons map TYPE_MIN, TYPE_MAX and TYPE_NotEqual to codes 5, 6 and 8. Any other
     * _type leaves val_type at 0.
     */
    public sqlDataItem(String index_name, int val_int, int _type) {
        this.index_name = index_name;
        this.val_int = val_int;
        if(_type == TYPE_MIN)
            val_type = 5;
        else if(_type == TYPE_MAX)
            val_type = 6;
        else if(_type == TYPE_NotEqual)
            val_type = 8;
    }

    public sqlDataItem(String index_name, long val_int) {
        this.index_name = index_name;
        this.val_int = val_int;
        val_type = 2;
    }

    public sqlDataItem(String index_name, String val_str) {
        this.index_name = index_name;
        this.val_str = val_str;
        val_type = 1;
    }
    /**
     * Text comparisons use 3, 4 and 7, while plain text equality is 1 and plain numbers are 2, so
     * each code names one value kind and one comparison.
     */
    public sqlDataItem(String index_name, String val_str, int _type) {
        this.index_name = index_name;
        this.val_str = val_str;
        if(_type == sqlDataItem.TYPE_MIN)
            val_type = 3;
        else if(_type == sqlDataItem.TYPE_MAX)
            val_type = 4;
        else if(_type == sqlDataItem.TYPE_NotEqual)
            val_type = 7;
    }
    public int getType() {
        return val_type;
    }

}
