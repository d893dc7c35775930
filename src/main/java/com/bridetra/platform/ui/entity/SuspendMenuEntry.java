package com.bridetra.platform.ui.entity;

import com.bridetra.platform.model.ResponseData;

public class SuspendMenuEntry extends ResponseData {
}
