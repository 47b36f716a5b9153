// Stand-in for AdColony's AdMob mediation adapter: only used as the key for its network extras.
package com.jirbo.adcolony;

public class AdColonyAdapter {
}
