package support

/**
 * The EventBus event that FirmwareUpdateActivity.nextBatch answers with the next firmware chunk.
 * Nothing posts it: the chunks follow the robot's replies.
 */
class ItemsModel
