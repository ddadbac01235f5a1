/* Small working replacement of the neighbour attendance module's named base-data reference (id, number, name), for running this module outside the host. */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;

public class AttFileAuthBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    private String name;

    public AttFileAuthBase() {
    }

    public AttFileAuthBase(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "AttFileAuthBase{id=" + id + ", number=" + number + ", name=" + name + "}";
    }
}
