package me.didit.sdk.features.document.components

/**
 * The kind of file chosen for an upload; a PDF or TIFF has no preview, so an icon stands for it.
 */
enum class FileTypeCategory {
    IMAGE,
    PDF,
    TIFF;

    /**
     * Only IMAGE gets a bitmap preview; every other type shows its name instead.
     */
    val shouldShowIcon: Boolean get() = this != IMAGE
}
