/*
 * Holds static map layer, attribute and collision arrays shared across the package.
 */
package app.ui;

public final class MapData {
   static short[][][] layer0;
   static short[][][] bulletScripts;
   static short[][][] layer2;
   static short[][] attributeTable;
   static short[][][] collisionLayer;
}
