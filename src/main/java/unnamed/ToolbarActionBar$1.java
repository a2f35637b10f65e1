package unnamed;

/**
 * When run, rebuilds the menu of the held action bar through populateMenu.
 */
class ToolbarActionBar$1 implements Runnable {
    ToolbarActionBar actionBar;

    @Override
    public void run() {
        actionBar.populateMenu();
    }
}
