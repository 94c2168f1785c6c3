// Stand-in for the Baidu map SDK's Overlay (an item added to the map).
package com.baidu.mapapi.map;

public abstract class Overlay {
}
