package com.jrummyapps.fontfix.models;

/**
 * An app promoted on the cross-promotion screen, parsed by Gson from the remote config key
 * "rootapps". Its title is its name.
 */
public class RootAppInfo {

  private String packageName;
  private String name;
  private String description;
  private String iconUrl;
  private String link;

  public String getPackageName() {
    return packageName;
  }

  public String getName() {
    return name;
  }

  /**
   * There is no separate title field; Gson fills the private fields by their names.
   */
  public String getTitle() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public String getLink() {
    return link;
  }
}
