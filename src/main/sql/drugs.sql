CREATE TABLE tradeInfo (_id INTEGER PRIMARY KEY, bar_code TEXT, tradeName TEXT, scientificName TEXT, form TEXT, volume TEXT, concentration TEXT, note TEXT, user_added TEXT);
