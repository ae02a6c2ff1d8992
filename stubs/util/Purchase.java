package util;

/**
 * Stand-in for the in-app billing helper's purchase: what was bought, its token and the
 * developer payload of the flow that bought it.
 */
public class Purchase {
    private final String sku;
    private final String token;
    private final String developerPayload;

    Purchase(String sku, String token, String developerPayload) {
        this.sku = sku;
        this.token = token;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
