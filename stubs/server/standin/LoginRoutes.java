/* Stand-in server routes for login and logout (issue 4): the login page and the user records. Part of StandInServer. */
package standin;

final class LoginRoutes {

    private LoginRoutes() {
    }

    static void register(StandInServer server) {
    }
}
