package de.obnefen.common.util;

/**
 * Verwalten eines Einzeleintrags. 
 */
public class CacheEntry
{
    private Object key;
    private Object value;
    /**
     * Absolute expiry time in milliseconds. The value 0 means invalid, since the current time is
     * always later.
     */
    private long validity;
    private long interval;

    
    /** Anlegen des Eintrags. Initial ist kein Wert vorhanden. */
    public CacheEntry(long validityInterval)
    {
        this.interval = validityInterval;
        this.validity = 0;
    }
    

    /** Anlegen des Eintrags mit einem Wert. */
    public CacheEntry(Object value, long validityInterval)
    {
        this(null, value, validityInterval);
    }
    

    /** Anlegen des Eintrags mit einem Wert und einem Schlüssel. */
    public CacheEntry(Object key, Object value, long validityInterval)
    {
        this.interval = validityInterval;
        update(key, value);
    }
    

    /** Aktualisieren des Eintrags. */
    public void update(Object value)
    {
        this.value = value;
        // This overload keeps the existing key.
        this.validity = System.currentTimeMillis() + interval;
    }
    

    /** Aktualisieren des Eintrags unter Benutzung eines Schlüssels. */
    public void update(Object key, Object value)
    {
        this.key = key;
        this.value = value;
        this.validity = System.currentTimeMillis() + interval;
    }
    
    
    /** Den Eintrag ungültig machen.
     * @param dropValue Wenn true, wird der Wert ebenfalls zerstört.
     */
    public void invalidate(boolean dropValue)
    {
        // With dropValue false, the old value stays readable through getValue even though isValid
        // is false.
        validity = 0;
        if (dropValue) {
            value = null;
        }
    }
    

    /** Testen, ob der Eintrag noch frisch genug ist. */
    public boolean isValid()
    {
        // The expiry must be strictly later than now. Example: interval 5000 set at time t stays
        // valid through t+4999. An interval that is zero, negative, or so large that the sum
        // overflows makes the entry invalid at once.
        if (validity > System.currentTimeMillis()) {
            return true;
        }
        return false;
    }
    

    /** Wie isValid, macht aber zusätzlich einen Gleichheitstest für den Schlüssel. */
    public boolean isValid(Object key)
    {
        if (isValid() && JavaUtil.equalOrBothNull(key, this.key)) {
            return true;
        }
        return false;
    }
    

    /** Liefert den Schlüssel. */
    public Object getKey()
    {
        return this.key;
    }
    

    /** Liefert ungeachtet der Frische des Eintrags seinen Wert. */
    public Object getValue()
    {
        return this.value;
    }
}
