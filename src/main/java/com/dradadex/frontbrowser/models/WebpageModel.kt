/*
 * Holds a page's title and url; equality compares both fields.
 */
package com.dradadex.frontbrowser.models

data class WebpageModel(val title: String,
                        val url: String)
