package com.store.mdp.model;

/**
 * A province, city or district of the server's address lists ({id, name}). Equal by id and name,
 * so the pickers' containsAll check keeps a list from being added twice.
 */
public class ProvinceVO {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProvinceVO that = (ProvinceVO) o;
        return (id != null ? id.equals(that.id) : that.id == null)
                && (name != null ? name.equals(that.name) : that.name == null);
    }

    @Override
    public int hashCode() {
        return 31 * (id != null ? id.hashCode() : 0) + (name != null ? name.hashCode() : 0);
    }
}
