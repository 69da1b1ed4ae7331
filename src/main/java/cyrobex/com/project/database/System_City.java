/*
 * Lookup entry for a city: its name and the ProvinceId it belongs to, keyed by the unique MyId.
 * Only CityName has a getter, and ProvinceId has no accessor in this class.
 */
package cyrobex.com.project.database;

import java.io.Serializable;

import org.litepal.annotation.Column;

public class System_City extends DBSupport<System_City> implements Serializable {

    protected transient int id;
    @Column(unique = true)
    protected String MyId;
    private String CityName;
    private String ProvinceId;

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

    public String getCityName() {
        return CityName;
    }
}
