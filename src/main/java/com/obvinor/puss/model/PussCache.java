/*
 * Pairs a cacheUri string with a cacheJson string and a timestamp in milliseconds.
 */
package com.obvinor.puss.model;

public class PussCache {

    private Long id;
    private String cacheUri;
    private String cacheJson;
    private long cacheTimestamp;

    public PussCache() {
    }

    /**
     * Stamps cacheTimestamp with System.currentTimeMillis() at construction, so the time records
     * when this object was built, not when it is saved.
     */
    public PussCache(String cacheUri, String cacheJson) {
        this.cacheUri = cacheUri;
        this.cacheJson = cacheJson;
        this.cacheTimestamp = System.currentTimeMillis();
    }

    public PussCache(Long id) {
        this.id = id;
    }

    /**
     * Keeps the given timestamp unchanged, so an object rebuilt from stored fields retains its
     * original time; the no-argument constructor leaves the timestamp at 0.
     */
    public PussCache(Long id, String cacheUri, String cacheJson, long cacheTimestamp) {
        this.id = id;
        this.cacheUri = cacheUri;
        this.cacheJson = cacheJson;
        this.cacheTimestamp = cacheTimestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCacheUri() {
        return cacheUri;
    }

    public void setCacheUri(String cacheUri) {
        this.cacheUri = cacheUri;
    }

    public String getCacheJson() {
        return cacheJson;
    }

    public void setCacheJson(String cacheJson) {
        this.cacheJson = cacheJson;
    }

    public long getCacheTimestamp() {
        return cacheTimestamp;
    }

    public void setCacheTimestamp(long cacheTimestamp) {
        this.cacheTimestamp = cacheTimestamp;
    }
}
