/*
 * Empty marker event; posting its type is the whole message.
 */
package com.garnofen.ecj.event;

public class InitCompleteEvent {
}
