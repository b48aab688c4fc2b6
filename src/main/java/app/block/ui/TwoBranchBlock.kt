/*
 * Branch block fixed at subtree index 2, keeping BranchBlock's other defaults.
 */
package app.block.ui

import app.blocks.Block
import app.support.TextSource
import java.util.UUID

open class TwoBranchBlock(id: UUID, labelFactory: TextSource, block: Block) :
    BranchBlock(id, labelFactory, block, 2)
