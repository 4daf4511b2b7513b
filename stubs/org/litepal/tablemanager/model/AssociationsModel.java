/*
 * Stand-in for LitePal's AssociationsModel (org.litepal.tablemanager.model): an association
 * between two model tables. The app's models hold none, so nothing creates one.
 */
package org.litepal.tablemanager.model;

public class AssociationsModel {
}
