/*
 * Harvest jobs run on the service's thread pool and notify observers.
 */
package com.galmetro.ia.harvest;

import java.util.Observable;

public abstract class HarvestJob extends Observable implements java.lang.Runnable {
}
