/*
 * Interface for selecting, querying and reselecting tabs identified by integer ids.
 */
package unnamed;

public interface MainTabContainer {

    void selectTab(int tabId);

    int getCurrentTab();

    void reselectTab(int currentTab);
}
