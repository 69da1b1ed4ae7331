/*
 * One dictionary entry that maps a display text to a value, grouped under a DictionaryType. Only
 * the text and the value have getters.
 */
package cyrobex.com.project.database;

import java.io.Serializable;

import org.litepal.annotation.Column;

public class System_dictionary extends DBSupport<System_dictionary> implements Serializable {

    protected transient int id;
    @Column(unique = true)
    protected String MyId;
    private String DictionaryText;
    private String DictionaryValue;
    /**
     * Group name for the entry. There is no accessor for it in this class.
     */
    private String DictionaryType;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getMyId() {
        return MyId;
    }

    @Override
    public void setMyId(String myId) {
        MyId = myId;
    }

    public String getDictionaryText() {
        return DictionaryText;
    }

    public String getDictionaryValue() {
        return DictionaryValue;
    }
}
