/*
 * Widget kinds; GuiSpecCodec stores each one as its ordinal, so constant order matters.
 */
package dev.priteto.core.gui;

public enum GuiWidgetType { LABEL, BUTTON, TOGGLE, SLIDER, TEXT_INPUT, ICON_BUTTON, GRID, LIST,
    PROGRESS_BAR, PANEL, VIEWPORT, CUSTOM }
