/*
 * Sort orders offered on the home screen: by title, by recent play, or by compatibility.
 */
package com.selritix.ui.home

enum class HomeSort { Title, RecentlyPlayed, Compatibility }
