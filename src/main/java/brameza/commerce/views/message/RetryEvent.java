/*
 * Carries no data; the retry fragment posts one on the default EventBus for each click.
 */
package brameza.commerce.views.message;

public final class RetryEvent {
}
