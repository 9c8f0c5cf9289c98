/*
 * Holds the topic being published, shared through the activity-scoped view model.
 */
package com.ralneria.coolplay.activity.ui.topicpublish;

import androidx.lifecycle.ViewModel;

import com.ralneria.coolplay.domain.Topic;

public class TopicPublishViewModel extends ViewModel {
    public Topic topic;
}
