package co.belrotro.analyza.app.structures;

/**
 * One bank of the NL bank info: its id, its name and the SMS sender numbers it writes from.
 */
public class bankItem {

    public String id;
    public String name;
    public String[] numbers;

    public bankItem(String id, String name, String[] numbers) {
        this.id = id;
        this.name = name;
        this.numbers = numbers;
    }
}
