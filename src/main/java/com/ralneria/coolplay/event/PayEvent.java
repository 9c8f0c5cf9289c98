/*
 * Empty class with no fields or methods, so only its type carries meaning.
 */
package com.ralneria.coolplay.event;

public class PayEvent {
}
