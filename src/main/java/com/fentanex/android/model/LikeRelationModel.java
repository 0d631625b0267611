package com.fentanex.android.model;

/**
 * @desc The reply of videos/{id}/likes/check/: a returned object means the user likes the video,
 *       an empty reply that he does not. Its content is not read, so no field is mapped.
 */
public class LikeRelationModel {
}
