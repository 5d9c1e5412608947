CREATE TABLE event_notifications (type TEXT NOT NULL, count INTEGER NOT NULL)
