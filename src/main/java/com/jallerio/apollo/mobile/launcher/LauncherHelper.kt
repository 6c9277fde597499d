package com.jallerio.apollo.mobile.launcher

/** Set on MainActivity by ScheduleTask; nothing else of it is used. */
class LauncherHelper
