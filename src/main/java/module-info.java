/**
 * Requires the JavaFX modules plus jdistlib and jama, and exports only org.jalsanor.Base.
 */
module SHW {
    requires javafx.base;
    requires javafx.controls;
    requires javafx.graphics;
    requires javafx.swing;
    requires jdistlib;
    requires jama;
    exports org.jalsanor.Base;
    }
