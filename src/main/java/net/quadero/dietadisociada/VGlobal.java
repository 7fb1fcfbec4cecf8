package net.quadero.dietadisociada;

/**
 * Global state of the running app. MainActivity copies the "removeAds" purchase flag here at each
 * start, and the other screens read it to decide whether to load or remove their ad banners.
 */
public class VGlobal
{
    public static boolean removeAds = false;
}
