/* Stand-in server routes for the main screen (issue 3): config, menus, app lists, pay URLs, news, versions. Part of StandInServer. */
package standin;

final class MainScreenRoutes {

    private MainScreenRoutes() {
    }

    static void register(StandInServer server) {
    }
}
