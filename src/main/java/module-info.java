module SHW {
    requires javafx.base;
    requires javafx.controls;
    requires javafx.graphics;
    requires javafx.swing;
    exports org.jalsanor.Base;
    }
