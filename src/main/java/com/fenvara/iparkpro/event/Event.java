/*
 * Empty event type passed through EventDispatcher; it carries no data itself.
 */
package com.fenvara.iparkpro.event;

public class Event {

}
