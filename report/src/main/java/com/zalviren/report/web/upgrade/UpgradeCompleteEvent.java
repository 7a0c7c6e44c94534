package com.zalviren.report.web.upgrade;

/**
 * An event that signals that the run of the UpgradeController is complete, so dependent beans can
 * initialize.
 */
public class UpgradeCompleteEvent {}
