package com.alibaba.android.babylon.model;

import java.io.Serializable;

/**
 * 场景故事Model
 */
public class SceneStoryModel implements Serializable {
}
