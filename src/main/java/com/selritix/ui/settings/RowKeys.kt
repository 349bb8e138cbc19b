package com.selritix.ui.settings

/**
 * Identifies a settings row by its [tab] and stable [labelKey], together with
 * the setting [keys] the row edits.
 */
private class RowKeys(val tab: Ps1Tab, val labelKey: String, val keys: List<String>)
