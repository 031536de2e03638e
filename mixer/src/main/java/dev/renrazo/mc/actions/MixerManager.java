/*
 * An empty public class in the actions package, with no state or behaviour.
 */
package dev.renrazo.mc.actions;

public class MixerManager {
	
}
