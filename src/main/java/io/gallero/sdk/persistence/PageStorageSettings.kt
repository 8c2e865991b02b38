package io.gallero.sdk.persistence

/**
 * The settings of page storage. Page storage keeps its pages in the app's files with fixed names and
 * preview size, so there is nothing to set yet.
 */
class PageStorageSettings
