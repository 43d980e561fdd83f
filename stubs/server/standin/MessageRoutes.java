/* Stand-in server routes for messages (issue 5): message pages and pushed messages per user. Part of StandInServer. */
package standin;

final class MessageRoutes {

    private MessageRoutes() {
    }

    static void register(StandInServer server) {
    }
}
