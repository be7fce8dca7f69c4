package mapper

import app.feedback5.FeedbackReasonEntity
import network.client.entity.FeedbackReasonEntity as FeedbackReasonDto

object FeedbackReasonMapper {
    /** A category without reasons has nothing to choose from and is dropped. */
    fun toEntity(dto: FeedbackReasonDto): FeedbackReasonEntity? =
        if (dto.reasons.isEmpty()) null
        else FeedbackReasonEntity(
            groupId = dto.id,
            groupReasons = dto.reasons.map { FeedbackReasonEntity.GroupReasonEntity(it.id, it.text) },
            groupTitle = dto.title,
        )
}
