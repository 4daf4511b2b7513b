/*
 * Closed set of entity kinds; each singleton's type string equals its own name.
 */
package com.dalvovel.net.trek.sealed

internal sealed class EntityType(val type: String) {
    object POST : EntityType("POST")
    object PLACE : EntityType("PLACE")
    object GAME : EntityType("GAME")
    object MUSIC : EntityType("MUSIC")
    object VIDEO : EntityType("VIDEO")
    object MERCHANT : EntityType("MERCHANT")
    object ITEM : EntityType("ITEM")
    object UNKNOWN : EntityType("UNKNOWN")
}
