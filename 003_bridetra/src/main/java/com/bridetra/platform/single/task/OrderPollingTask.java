package com.bridetra.platform.single.task;

public class OrderPollingTask {
}
