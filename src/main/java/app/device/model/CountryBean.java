/*
 * Plain holder for a country entry: a display name, a compact form, a sort key and a country code.
 * It has no JSON mapping and no logic.
 */
package app.device.model;

public class CountryBean extends BaseBean {
    private  String displayCountry;
    private  String compactCountry;
    /**
     * Stored as mSortLetters but exposed through getSortLetters and setSortLetters.
     */
    private String mSortLetters;
    private String countryCode;

    public String getCompactCountry() {
        return compactCountry;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDisplayCountry() {
        return displayCountry;
    }

    public String getSortLetters() {
        return mSortLetters;
    }

    public void setCompactCountry(String compactCountry) {
        this.compactCountry = compactCountry;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDisplayCountry(String displayCountry) {
        this.displayCountry = displayCountry;
    }

    public void setSortLetters(String mSortLetters) {
        this.mSortLetters = mSortLetters;
    }
}
