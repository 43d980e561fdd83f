/*
 * Empty class with no fields or methods; an instance carries only its type.
 */
package brameza.commerce.views.message;

public class MessageEvent {
}
