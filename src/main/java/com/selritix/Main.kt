/*
 * Declares Main as a MainActivityRuntime subclass that adds no members.
 */
package com.selritix

import com.selritix.runtime.MainActivityRuntime

class Main: MainActivityRuntime()
