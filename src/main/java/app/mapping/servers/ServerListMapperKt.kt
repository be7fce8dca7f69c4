package app.mapping.servers

import network.client.entity.PopupResponse
import popup.Popup

// Entries missing any required field are skipped.
fun List<PopupResponse>.toPopupModels(): List<Popup> {
    // Each return@mapNotNull, even one inside the translation lets, drops the whole pop-up entry
    // rather than one field.
    return mapNotNull {
        Popup(
            it.id?.toString() ?: return@mapNotNull null,
            Popup.Kind.fromId(it.kind ?: return@mapNotNull null),
            Popup.Position.fromId(it.position ?: return@mapNotNull null),
            Popup.Trigger.fromId(it.trigger ?: return@mapNotNull null),
            it.name ?: return@mapNotNull null,
            it.info?.translation?.let {
                // Here it is the translation, not the pop-up.
                Popup.Translation(
                    title = it.title ?: return@mapNotNull null,
                    description = it.description ?: return@mapNotNull null,
                    buttonUrl = it.buttonUrl,
                    buttonText = it.buttonText,
                )
            } ?: return@mapNotNull null,
            it.info?.fallbackTranslation?.let {
                Popup.Translation(
                    title = it.title ?: return@mapNotNull null,
                    description = it.description ?: return@mapNotNull null,
                    buttonUrl = it.buttonUrl,
                    buttonText = it.buttonText,
                )
            } ?: return@mapNotNull null
        )
    }
}
