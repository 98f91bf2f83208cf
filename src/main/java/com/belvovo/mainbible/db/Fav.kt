package com.belvovo.mainbible.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.belvovo.mainbible.core.Consts

/**
 * A favourite verse, stored by its verse id.
 */
@Entity(tableName = Consts.DB_TABLE_NAME)
data class Fav(
    @PrimaryKey
    @ColumnInfo(name = Consts.DB_VERSE_ID)
    val verseId: String
)
