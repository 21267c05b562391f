/*
 * One entry of the catalog: a category, live channel, movie, series or episode. Fields the server
 * does not send for a kind of item are empty strings; season is set for episodes only.
 */
package app.ui.helpers;

public final class CategoryItem {
    public final String id;
    public final String name;
    public final String icon;
    public final String extension;
    public final String season;

    public CategoryItem(String id, String name, String icon, String extension, String season) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.extension = extension;
        this.season = season;
    }
}
